/*
 * Stand-in of the form platform's short message: its text and the phones it goes to.
 */
package kd.bos.message.api;

import java.util.List;

public class ShortMessageInfo {

    private String message;

    private List<String> phone;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getPhone() {
        return phone;
    }

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }
}
