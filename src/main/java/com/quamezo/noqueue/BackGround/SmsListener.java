/*
 * A callback that receives an incoming SMS body as text.
 */
package com.quamezo.noqueue.BackGround;

public interface SmsListener {
    public void messageReceived(String messageText);
}
