// Stand-in for material's BottomSheetDialog (not served by the registries here): a plain
// android.app.Dialog.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;

public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context);
    }
}
