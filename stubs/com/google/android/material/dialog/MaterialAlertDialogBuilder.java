// Stand-in for material's MaterialAlertDialogBuilder (not served by the registries here): an
// android.app.AlertDialog.Builder, so show() shows a real AlertDialog themed with the given style.
package com.google.android.material.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class MaterialAlertDialogBuilder extends AlertDialog.Builder {

    public MaterialAlertDialogBuilder(Context context, int overrideThemeResId) {
        super(context, overrideThemeResId);
    }
}
