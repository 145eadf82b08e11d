/*
 * Builds a collapsible list widget: a tappable header row sits above a RecyclerView, and each tap
 * animates the list between its recorded height and zero. The same tap also rotates the toggle
 * button, blends its tint, crossfades the header's TransitionDrawable background, fades the title
 * color and fades the icon in or out. init inflates the layout, applies styled attributes and
 * connects the header click to toggleExpanded. The opened flag and recyclerViewHeight are the
 * shared state: collapsing stores the measured list height so that a later expand can grow back to
 * it. When a list starts closed, setAdapter measures it after a short delay and then calls hide to
 * give it the collapsed look without animation.
 */
package com.dravelin.agoa.ui.widgets

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.TransitionDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.TrmUtils

class TrmTurnaroundList : LinearLayout{


    lateinit var wrapper: LinearLayout

    lateinit var titleWrapper : RelativeLayout
    lateinit var title: TextView
    lateinit var icon: ImageView
    lateinit var button : ImageView

    lateinit var recyclerview : RecyclerView

    lateinit var separator : View

    var closedTitleColor: Int = android.R.color.white

    var closedSwitchColor: Int = android.R.color.white

    var titleColor: Int = android.R.color.white

    /**
     * True while the list is shown. toggleExpanded flips this flag at the start, so every later
     * check of !opened in that method means the list is now collapsing.
     */
    var opened = true

    var buttonRotation  = 0f

    /**
     * Target height for the expand animation. It is written on collapse and in setAdapter, and a
     * null value makes the expand animate from 0 to 0.
     */
    var recyclerViewHeight : Int ?= null


    constructor(context : Context) : super(context)

    constructor(context : Context, attrs : AttributeSet) : super(context, attrs){
        init(attrs)
    }

    constructor(context : Context, attrs : AttributeSet, defStyleAttr : Int) : super(context, attrs, defStyleAttr){
        init(attrs)
    }

    private fun init(attrs : AttributeSet){
        View.inflate(context, R.layout.widget_trm_turnaround_list, this).apply {
            wrapper = findViewById(R.id.wrapper)
            titleWrapper = findViewById(R.id.titleWrapper)
            title = findViewById(R.id.title)
            icon = findViewById(R.id.icon)
            button = findViewById(R.id.button)
            recyclerview = findViewById(R.id.recyclerview)
            separator = findViewById(R.id.separator)
        }

        // Styled attributes are read by index. 0 is the title color, 3 the title text, 6 and 7 the
        // list and header backgrounds, 1 the icon, and 5 and 4 the closed title and switch colors.
        context.obtainStyledAttributes(attrs, R.styleable.TrmTurnaroudList).apply {

            titleColor = getColor(0, 0)
            val titleText = getString(3)

            // Background
            val listDrawable = getResourceId(6 , 0)
            val titleDrawable = getResourceId(7 , 0)
            val iconDrawable = getResourceId(1 , 0)
            getColor(2 , 0)

            closedTitleColor = getColor(5 , 0)
            closedSwitchColor = getColor(4 , 0)

            // Recycling is done here because every value has already been copied into locals or
            // fields.
            recycle()

            // fall back to white when the attribute is not set
            if (closedTitleColor == 0){
                closedTitleColor = ContextCompat.getColor(context, android.R.color.white)
            }
            if (closedSwitchColor == 0){
                closedSwitchColor = ContextCompat.getColor(context, android.R.color.white)
            }


            title.text = titleText
            title.setTextColor(titleColor)
            // This background must be a TransitionDrawable, because toggleExpanded and hide both
            // cast it to that type.
            titleWrapper.setBackgroundResource(titleDrawable)
            recyclerview.setBackgroundResource(listDrawable)
            icon.setImageResource(iconDrawable)


            recyclerview.addItemDecoration(object  : RecyclerView.ItemDecoration(){
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

                    val params = view.layoutParams as RecyclerView.LayoutParams
                    val pos = params.viewLayoutPosition
                    // With 3 items, count is 2, so positions 0 and 1 get a bottom offset and
                    // position 2 gets none. The indexed set writes left, top, right and bottom, so
                    // only the bottom is non-zero.
                    val count = (parent.adapter?.itemCount ?: 0 ) - 1   // make sure it's not null .. else 0

                    // spacing below every item except the last one
                    if (pos != count)
                        outRect[0, 0, 0] = TrmUtils.convertDpToPixel(context, 8)
                }

            })

            recyclerview.layoutManager = LinearLayoutManager(context)

            titleWrapper.setOnClickListener {
                toggleExpanded()
            }

        }

    }

    /**
     * The list height, button rotation, button tint, header background, title color and icon alpha
     * all run over the same duration. Expand and collapse are mirror images of each other.
     */
    private fun toggleExpanded(duration: Long = 300L){

        val anim = if (!opened){

            // Expanding grows from 0 to the stored height. At the end the height is switched to
            // WRAP_CONTENT, so later changes in content are not clipped to the stored value.
            ValueAnimator.ofInt(0, recyclerViewHeight ?: 0).apply {
                addListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        setRecyclerHeight(LayoutParams.WRAP_CONTENT)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator){

                    }

                })
                opened = true
            }
        } else {
            opened = false
            // The current measured height is saved before the list shrinks, so that the next
            // expand returns to the same size.
            ValueAnimator.ofInt(recyclerview.measuredHeight, 0).apply {
                recyclerViewHeight = recyclerview.measuredHeight
            }
        }
        // Each animated int becomes the list's layout height, which triggers a relayout on every
        // frame.
        anim.addUpdateListener { setRecyclerHeight(it.animatedValue as Int) }
        anim.duration = duration
        anim.start()


        // ROTATE BUTTON
        val anime = if (!opened) RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            else RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        // A view animation does not change the button's real rotation. fillAfter keeps the final
        // angle, 180 when closed and 0 when open, on screen after the animation ends.
        anime.apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            fillAfter = true
            isFillEnabled = true
        }
        button.startAnimation(anime)



        // ANIMATE BUTTON COLOR
        val colorAnimator = if (!opened)
                // Collapsing blends the tint from the completed color to closedSwitchColor, and
                // expanding runs the same blend in reverse.
                ValueAnimator.ofObject(ArgbEvaluator(), ContextCompat.getColor(context, R.color.completed), closedSwitchColor)
            else
                ValueAnimator.ofObject(ArgbEvaluator(),closedSwitchColor, ContextCompat.getColor(context, R.color.completed))

        colorAnimator.duration = duration
        colorAnimator.addUpdateListener {
            button.setColorFilter(it.animatedValue as Int , PorterDuff.Mode.SRC_IN)
        }
        colorAnimator.start()

        // ANIMATE BACKGROUND
        if (!opened)
            (titleWrapper.background as TransitionDrawable).startTransition(duration.toInt())
        else
            (titleWrapper.background as TransitionDrawable).reverseTransition(duration.toInt())


        // ANIMATE TITLE TEXTCOLOR

        val titleColorAnimator = if (!opened)
                                    // The textColor property is animated by reflection through the
                                    // title view's setter. The colors run from titleColor to
                                    // closedTitleColor on collapse and back again on expand.
                                    ObjectAnimator.ofInt(title, "textColor", titleColor, closedTitleColor)
                                else
                                    ObjectAnimator.ofInt(title, "textColor", closedTitleColor, titleColor)

        titleColorAnimator.apply {
            // Without ArgbEvaluator the packed ARGB ints would be interpolated as plain numbers
            // and pass through unrelated colors.
            setEvaluator(ArgbEvaluator())
            start()
        }


        // ANIMATE ICON INVISIBILITY
        val anima = if (!opened){
            // On collapse the icon is made visible at the start of the fade-in. On expand it stays
            // visible through the fade-out and is set to gone only at the end.
            AlphaAnimation(0f, 1f).apply {
                setAnimationListener( object : Animation.AnimationListener{
                    override fun onAnimationRepeat(animation: Animation?) {

                    }

                    override fun onAnimationEnd(animation: Animation?) {

                    }

                    override fun onAnimationStart(animation: Animation?) {
                        icon.visible()
                    }
                })
            }

        }
                    else
                        AlphaAnimation(1f, 0f).apply {
                        setAnimationListener(object : Animation.AnimationListener{
                            override fun onAnimationRepeat(animation: Animation?) {
                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                icon.gone()
                            }

                            override fun onAnimationStart(animation: Animation?) {
                            }
                        })

        }

        anima.duration = duration
        icon.startAnimation(anima)

        // The separator is shown only in the expanded state.
        separator.visible(opened)


        }

     /**
      * Jumps straight to the collapsed look with no visible animation: height 0, closed tint and
      * title color, icon shown, and separator hidden. The 1 ms transition and 10 ms rotation leave
      * the background and the button at their end states. It does not record recyclerViewHeight,
      * so callers must store the height first.
      */
     fun hide(){

        setRecyclerHeight(0)

         button.setColorFilter(closedSwitchColor, PorterDuff.Mode.SRC_IN)

         (titleWrapper.background as TransitionDrawable).startTransition(1)

         title.setTextColor(closedTitleColor)

         icon.visible()
         separator.gone()

         val anime = RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
         anime.apply {
             this.duration = 10
             interpolator = LinearInterpolator()
             fillAfter = true
             isFillEnabled = true
         }

         button.startAnimation(anime)
         opened = false

    }


    private fun setRecyclerHeight(h : Int){
        val params = recyclerview.layoutParams
        params.height = h
        // Assigning layoutParams again is what makes the view request a new layout with the
        // changed height.
        recyclerview.layoutParams = params
    }

    fun setAdapter(adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>){
        recyclerview.adapter = adapter
        // An empty adapter hides the whole widget.
        wrapper.visible(adapter.itemCount > 0)

        if (!opened && wrapper.visibility == View.VISIBLE){
            setRecyclerHeight(LayoutParams.WRAP_CONTENT)
            // The 10 ms delay lets WRAP_CONTENT take effect. measure(0,0) then measures without
            // limits to capture the full content height before hide collapses the list to 0.
            Handler().postDelayed({
                recyclerview.measure(0,0)
                recyclerViewHeight = recyclerview.measuredHeight
                hide()
            },10)

        }
    }

    /**
     * Returns the title's unconstrained text width in pixels. The value comes from a fresh
     * measure, not from the current layout.
     */
    fun titlePosition() : Int{
        title.measure(0,0)
        return title.measuredWidth
    }

    fun setIconPosition(titleSize : Int?){
        titleSize?.let {
            (icon.layoutParams as RelativeLayout.LayoutParams).apply {
                // The icon is placed 8dp after the given width. For example, if 8dp converts to
                // 16px, a 120px title puts the icon at a 136px start margin. A null width leaves
                // the margin unchanged.
                setMarginStart(it + TrmUtils.convertDpToPixel(context, 8))

                icon.layoutParams =  this
            }
        }
    }

}
