package com.fendevio.sdk.model;

/**
 * Pictures the login reply sets (Gson-parsed from its data): the exit dialog's picture and link,
 * and the payment-success picture and link.
 */
public class Msg {
    /**
     * Any of these is null when the reply omits it; there are no setters.
     */
    private String tuichupic;
    private String tuichupicurl;
    private String paysucpic;
    private String paysucpicurl;

    public String getTuichupic() {
        return tuichupic;
    }

    public String getTuichupicurl() {
        return tuichupicurl;
    }

    public String getPaysucpic() {
        return paysucpic;
    }

    public String getPaysucpicurl() {
        return paysucpicurl;
    }
}
