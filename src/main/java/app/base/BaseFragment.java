/*
 * Fragment base whose single override passes activity results unchanged to the framework.
 */
package app.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
