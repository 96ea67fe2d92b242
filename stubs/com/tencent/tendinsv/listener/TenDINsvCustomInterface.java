/*
 * Stand-in for the one-key phone login SDK (a sign-in service, not rebuilt here): the click
 * callback of a custom view on its auth page.
 */
package com.tencent.tendinsv.listener;

import android.content.Context;
import android.view.View;

public interface TenDINsvCustomInterface {
    void onClick(Context context, View view);
}
