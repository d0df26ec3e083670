// Stand-in for the push SDK's service command event (com.adpdigital.push, not served); its one
// caller only takes it as an event type.
package com.adpdigital.push;

public final class ServiceCommand {
}
