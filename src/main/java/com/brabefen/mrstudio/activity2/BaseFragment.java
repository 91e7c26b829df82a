/*
 * Declares the base type for fragments whose content can be repainted on request.
 */
package com.brabefen.mrstudio.activity2;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void refresh();

}
