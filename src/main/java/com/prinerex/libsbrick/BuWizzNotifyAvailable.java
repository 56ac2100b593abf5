package com.prinerex.libsbrick;

/**
 * A BuWizz hub that reports its status.
 */
public interface BuWizzNotifyAvailable {
    void setBuWizzNotifyListener(BuWizzNotifyListener buWizzNotifyListener);
}
