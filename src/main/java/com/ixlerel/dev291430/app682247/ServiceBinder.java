package com.ixlerel.dev291430.app682247;

import android.app.Service;

/**
 * A {@link LocalBinder} for a service of type T.
 */
public class ServiceBinder<T extends Service> extends LocalBinder {

    public ServiceBinder(T service) {
        super(service);
    }
}
