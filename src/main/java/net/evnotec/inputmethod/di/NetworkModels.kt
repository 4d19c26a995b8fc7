/*
 * Unscoped Hilt module, so each injection of EvnotecImeApi calls create() again rather than
 * sharing one instance.
 */
package net.evnotec.inputmethod.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import net.evnotec.inputmethod.network.EvnotecImeApi

@InstallIn(SingletonComponent::class)
@Module
class NetworkModels {

    @Provides
    fun provideEvnotecImeApi(): EvnotecImeApi = EvnotecImeApi.create()

}
