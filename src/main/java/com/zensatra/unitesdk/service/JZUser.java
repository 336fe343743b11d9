/*
 * Serializable holder of a login code. JZStoreToken keeps and returns it, and getLoginCodeExt
 * reads it back through the context in JZThirdHelper.
 */
package com.zensatra.unitesdk.service;

import com.zensatra.unitesdk.core.JZThirdHelper;
import com.zensatra.unitesdk.utils.JZStoreToken;

import java.io.Serializable;

/** The signed-in user, kept by JZStoreToken. */
public class JZUser implements Serializable {
    /**
     * A fixed serialVersionUID lets users saved earlier still deserialize after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;
    private final String loginCode;

    public JZUser(String loginCode) {
        this.loginCode = loginCode;
    }

    /** The login code of the user that JZStoreToken holds, or "" when it holds none. */
    public static String getLoginCodeExt() {
        // The store is built from JZThirdHelper's context, which is null until its init runs.
        JZUser user = new JZStoreToken(JZThirdHelper.getInstance().getContext()).getUser();
        return user != null ? user.loginCode : "";
    }
}
