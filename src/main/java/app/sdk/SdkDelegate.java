/*
 * Implements q0_2.pgla by passing each call to a, b and c unchanged to the wrapped p0_2 instance.
 * SdkFacade.find hands it out.
 */
package app.sdk;

import java.util.Map;

import ms.bz.bd.c.Pgl.p0_2;
import ms.bz.bd.c.Pgl.q0_2;

public final class SdkDelegate implements q0_2.pgla {
    public final q0_2.pgla delegate;

    @Override
    public Map<String, String> a(String key, byte[] data) {
        return this.delegate.a(key, data);
    }

    @Override
    public void b(String value) {
        delegate.b(value);
    }

    @Override
    public void c(String value) {
        delegate.c(value);
    }

    /**
     * Package-private, so instances come only from app.sdk code such as SdkFacade.find.
     */
    SdkDelegate(p0_2 delegate) {
        this.delegate = delegate;
    }
}
