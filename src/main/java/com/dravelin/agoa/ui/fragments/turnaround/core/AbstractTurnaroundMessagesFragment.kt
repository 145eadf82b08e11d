/*
 * Messages-screen counterpart that resolves the same airport and turnaround arguments and answers
 * the info toolbar item with a one-button dialog. Other menu ids fall through to the base messages
 * fragment.
 */
package com.dravelin.agoa.ui.fragments.turnaround.core

import androidx.appcompat.app.AlertDialog

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.ui.fragments.core.AbstractMessagesFragment

/**
 * AbstractTurnaroundMessagesFragment: abstract messages fragment for a turnaround (with Airport and Turnaround params)
 *
 */

abstract class AbstractTurnaroundMessagesFragment : AbstractMessagesFragment() {
  
  /**
   * The keys have the same values as in AbstractTurnaroundFragment, so one arguments bundle serves
   * both.
   */
  companion object {
    val PARAM_SUBSTATION = "param-substation"
    val PARAM_TURNAROUND = "param-turnaround"
  }
  
  protected lateinit var mAirport: Airport
  protected lateinit var mTurnaround: Turnaround
  
  /**
   * Returns true only for infosMenu, marking the click as consumed.
   */
  override fun handleMenuClick(itemId: Int) = when (itemId) {
    R.id.infosMenu -> {
      val dialog = AlertDialog.Builder(requireActivity()).create()
      dialog.setMessage(getString(R.string.messages_info))
      dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok)) { d, _ ->
        d.dismiss()
      }
      dialog.show()
      true
    }
    else -> super.handleMenuClick(itemId)
  }
  
  /**
   * Both lookups must succeed before the superclass check runs. Otherwise the method returns false
   * and the lateinit fields stay unset.
   */
  override fun initParams(): Boolean {
    mBusinessPresenter.getAirport(arguments?.getString(PARAM_SUBSTATION))?.let { airport ->
      mAirport = airport
    } ?: return false
    mBusinessPresenter.getTurnaround(arguments?.getInt(PARAM_TURNAROUND) ?: -1)?.let { turnaround ->
      mTurnaround = turnaround
    } ?: return false
    return super.initParams()
  }
  
  override fun getMenu(): Int = R.menu.toolbar_info
  
}
