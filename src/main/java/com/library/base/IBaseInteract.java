/*
 * Supplies presenters and handles with a Context; resetLogin does nothing unless overridden.
 */
package com.library.base;

import android.content.Context;

public interface IBaseInteract {
    Context bindContext();

    default void resetLogin(BaseHandle<?,?,?> baseHandle,String message){}
}
