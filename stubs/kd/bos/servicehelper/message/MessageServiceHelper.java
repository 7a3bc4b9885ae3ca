/*
 * Stand-in of the form platform's SMS gateway, a device this machine lacks: a message is printed
 * where the console client's user reads it.
 */
package kd.bos.servicehelper.message;

import kd.bos.message.api.ShortMessageInfo;

public class MessageServiceHelper {

    private MessageServiceHelper() {
    }

    public static void sendShortMessage(ShortMessageInfo info) {
        System.out.println("SMS to " + String.join(",", info.getPhone()) + ": " + info.getMessage());
    }
}
