package net.evnotec.inputmethod;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import net.evnotec.inputmethod.ui.user.login.LoginByFragment_GeneratedInjector;
import net.evnotec.inputmethod.ui.user.login.LoginFragment_GeneratedInjector;

/**
 * Fragment-level component. It injects the two login fragments and supplies their default
 * ViewModel factories.
 */
public abstract class EvnotecImeApplication_HiltComponents$FragmentC implements LoginByFragment_GeneratedInjector,LoginFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
