package com.dranenor.antiaddiction;

/**
 * sdk_params.json reader behind PolicyUtil. It is the login SDK's reader, which also accepts the
 * encrypted config.
 */
public class ParamsUtil extends com.fenletix.supremesdk.common.ParamsUtil {
}
