/*
 * Handles a dialog button press through one shared class, where an action code fixed at
 * construction picks the branch. Every branch except action 3 dismisses the dialog. Actions 0, 3
 * and 4 first read a static field of another screen class.
 */
package app.dating;

import android.content.DialogInterface;

import com.dravatix.BlockedUsersActivity;
import com.dravatix.NavHome;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;

    public DialogButtonListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any code other than 0 to 5 falls to the default branch, which only dismisses, just as
        // actions 1, 2 and 5 do.
        switch (this.action) {
            case 0: {
                // reading the field initializes BlockedUsersActivity
                int ignored = BlockedUsersActivity.defaultValue;
                dialog.dismiss();
                return;
            }
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3: {
                // reading the field initializes NavHome
                int ignored = NavHome.defaultValue;
                // Action 3 returns without calling dismiss, so this listener leaves the dialog as
                // it was.
                return;
            }
            case 4: {
                // This is the same NavHome read as action 3, but this branch then dismisses the
                // dialog.
                int ignored = NavHome.defaultValue;
                dialog.dismiss();
                return;
            }
            case 5:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
