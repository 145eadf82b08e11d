// Stand-in for the SectionedRecyclerViewAdapter library (com.truizlop.sectionedrecyclerview), which no
// registry serves: written for this project from how the app's adapters use it. Each section is a
// header, its items, then an optional footer, laid out one after another in adapter positions.
package com.truizlop.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_SECTION_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    /** What one adapter position shows: a header, a footer or an item of a section. */
    private static final class Slot {
        final int section;
        /** Position inside the section for an item; -1 for a header, -2 for a footer. */
        final int index;

        Slot(int section, int index) {
            this.section = section;
            this.index = index;
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    /** The view type of an item; any value but -1 and -2, which headers and footers use. */
    protected int getSectionItemViewType(int section, int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    private Slot slotAt(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            int items = getItemCountForSection(s);
            int size = 1 + items + (hasFooterInSection(s) ? 1 : 0);
            if (position < start + size) {
                int offset = position - start;
                if (offset == 0) {
                    return new Slot(s, -1);
                }
                if (offset <= items) {
                    return new Slot(s, offset - 1);
                }
                return new Slot(s, -2);
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("No section row at position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        Slot slot = slotAt(position);
        if (slot.index == -1) {
            return TYPE_SECTION_HEADER;
        }
        if (slot.index == -2) {
            return TYPE_SECTION_FOOTER;
        }
        return getSectionItemViewType(slot.section, slot.index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        }
        if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Slot slot = slotAt(position);
        if (slot.index == -1) {
            onBindSectionHeaderViewHolder((H) holder, slot.section);
        } else if (slot.index == -2) {
            onBindSectionFooterViewHolder((F) holder, slot.section);
        } else {
            onBindItemViewHolder((VH) holder, slot.section, slot.index);
        }
    }
}
