package com.ixlerel.dev291430.app682247;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service in the same process.
 */
public class LocalBinder extends Binder {

    /**
     * Weak, so a client that keeps the binder does not keep the service alive.
     */
    public final WeakReference<Service> service;

    public LocalBinder(Service service) {
        this.service = new WeakReference<>(service);
    }
}
