// Stand-in for the push SDK's installation result value (package com.adpdigital.push, not served),
// under the name app.push.internal uses; its callers only pass it on.
package installation;

public final class PushConstants {
}
