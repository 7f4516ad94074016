/*
 * Declares an empty fragment whose behavior comes entirely from BaseFragment.
 */
package net.evnotec.countdown.fragment.auxiliaryfragment;

import net.evnotec.countdown.fragment.BaseFragment;

public class UserLoginFragment extends BaseFragment {
}
