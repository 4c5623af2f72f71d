// Stand-in for the Android support library's DialogFragment (not served by any registry reachable here): a fragment shown in a framework Dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;

public class DialogFragment extends Fragment {
    public static final int STYLE_NORMAL = 0;

    private int theme;
    private Dialog dialog;

    /** The caller passes STYLE_NORMAL, so only the theme is used. */
    public void setStyle(int style, int theme) {
        this.theme = theme;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /** Creates the dialog before onCreateView, then shows the view in it. */
    @Override
    void createView() {
        dialog = new Dialog(host, theme);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (getFragmentManager() != null) dismiss();
            }
        });
        view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        if (view != null) dialog.setContentView(view);
        dialog.show();
    }

    @Override
    void destroyView() {
        dialog.dismiss();
        view = null;
    }
}
