package com.ixretec.company.viewtool;

import android.os.Bundle;

/**
 * fragment传递值给activity的接口
 */
public interface FragmentToActivityListener {

    // 传递内容给activity  
    public Bundle getIntentToFragment();
}
