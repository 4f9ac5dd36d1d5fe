/*
 * Copies the spinner choice into the fragment: mode 0 sets gender, any other mode sets
 * preferredGender. Position 0 stores an empty string, which setup validation treats as unselected.
 */
package app.dating

import android.view.View
import android.widget.AdapterView
import com.dravatix.SetupFragment

class SpinnerSelectionListener(
    private val fragment: SetupFragment,
    private val options: List<String>,
    private val mode: Int
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                fragment.gender = if (position == 0) "" else options[position]
            }

            else -> {
                fragment.preferredGender = if (position == 0) "" else options[position]
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {  }
}
