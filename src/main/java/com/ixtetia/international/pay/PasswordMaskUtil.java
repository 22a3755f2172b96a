/*
 * Masks an EditText's text by setting PasswordMaskTransformation as its transformation method.
 */
package com.ixtetia.international.pay;

import android.widget.EditText;

public class PasswordMaskUtil {

    public static void hidePassword(EditText pwd) {
        pwd.setTransformationMethod(new PasswordMaskTransformation());
    }

}
