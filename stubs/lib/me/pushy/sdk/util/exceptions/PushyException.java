// Stand-in for me.pushy.sdk.util.exceptions.PushyException (Pushy SDK, not served by any registry
// we can reach): a failed Pushy operation.
package me.pushy.sdk.util.exceptions;

public class PushyException extends Exception {
    public PushyException(String message) {
        super(message);
    }
}
