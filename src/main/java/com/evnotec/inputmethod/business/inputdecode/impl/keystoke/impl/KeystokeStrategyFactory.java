/*
 * Returns one cached strategy per decode type, built on first request: 33554432 gives
 * BihuaStrategy, 50331648 gives EnglishStrategy, and any other value a PinyinStrategy. Later
 * requests for the same type return the same shared object.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

import android.util.SparseArray;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeStrategy;

/**
 * 个性化策略工场类
 */
public class KeystokeStrategyFactory {

    private static SparseArray<KeystokeStrategy> strategies;

    public static KeystokeStrategy getStrategy(int decodeType) {
        if(strategies == null){
            strategies = new SparseArray<KeystokeStrategy>();
        }
        KeystokeStrategy strategy = strategies.get(decodeType);
        if (strategy == null) {
            switch (decodeType) {
                case 33554432:
                    strategy = new BihuaStrategy();
                    break;
                case 50331648:
                    strategy = new EnglishStrategy();
                    break;
                // Every unknown type gets its own PinyinStrategy instance, cached under that
                // type's key.
                default:
                    strategy = new PinyinStrategy();
                    break;
            }
            strategies.put(decodeType, strategy);
        }
        return strategy;
    }
}
