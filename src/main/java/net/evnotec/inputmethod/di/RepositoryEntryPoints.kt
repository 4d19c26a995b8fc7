/*
 * Hilt entry point that lets classes Hilt cannot inject fetch repositories from the singleton
 * component, for example through EntryPointAccessors.fromApplication.
 */
package net.evnotec.inputmethod.di

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import net.evnotec.inputmethod.db.ClipDataRepository
import net.evnotec.inputmethod.db.CommonWordRepository
import net.evnotec.inputmethod.network.repository.AsrRepository
import net.evnotec.inputmethod.network.repository.CloudClipRepository
import net.evnotec.inputmethod.network.repository.CrossDeviceCopyRepository
import net.evnotec.inputmethod.network.repository.UpdateRepository
import net.evnotec.inputmethod.network.repository.UserRepository

/**
 * Entry point to access repositories under dependency injection.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RepositoryEntryPoints {
    fun updateRepository(): UpdateRepository

    /**
     * ClipDataRepository is unscoped, so each call builds a new wrapper, though its DAO comes from
     * the one singleton database.
     */
    fun clipDataRepository(): ClipDataRepository

    fun userRepository(): UserRepository

    fun asrRepository(): AsrRepository

    fun crossDeviceCopyRepository(): CrossDeviceCopyRepository

    fun cloudClipRepository(): CloudClipRepository

    /**
     * The same holds for CommonWordRepository.
     */
    fun commonWordsRepository(): CommonWordRepository
}
