package net.evnotec.inputmethod;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import net.evnotec.inputmethod.di.RepositoryEntryPoints;

/**
 * Application-wide component. It injects the application, exposes RepositoryEntryPoints and builds
 * the activity-retained components.
 */
public abstract class EvnotecImeApplication_HiltComponents$SingletonC implements EvnotecImeApplication_GeneratedInjector,RepositoryEntryPoints, FragmentGetContextFix.FragmentGetContextFixEntryPoint, ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
