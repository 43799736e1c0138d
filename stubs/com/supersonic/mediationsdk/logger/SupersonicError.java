// Stand-in for Supersonic's error, as the listeners receive it.
package com.supersonic.mediationsdk.logger;

/**
 * Empty here, unlike Supersonic's error, which carries a code and a message.
 */
public class SupersonicError {
}
