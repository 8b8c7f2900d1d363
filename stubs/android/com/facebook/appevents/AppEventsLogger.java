/* Stand-in for the Facebook SDK's app-events logger (Facebook's servers can't be reached here):
 * every logged event is kept in a static list that a run can read. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** One logged event; a purchase is the event "fb_mobile_purchase" with its amount and currency. */
    public static class Entry {
        public final String name;
        public final Bundle params;
        public final BigDecimal amount;
        public final Currency currency;

        Entry(String name, Bundle params, BigDecimal amount, Currency currency) {
            this.name = name;
            this.params = params;
            this.amount = amount;
            this.currency = currency;
        }
    }

    private static final List<Entry> logged = new ArrayList<Entry>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** Activation is kept as the event "activate_app". */
    public static void activateApp(Application application) {
        add(new Entry("activate_app", null, null, null));
    }

    public void logEvent(String eventName) {
        add(new Entry(eventName, null, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        add(new Entry(eventName, parameters, null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        add(new Entry("fb_mobile_purchase", parameters, purchaseAmount, currency));
    }

    private static synchronized void add(Entry entry) {
        logged.add(entry);
    }

    /** Stand-in only: a copy of the events logged so far, oldest first. */
    public static synchronized List<Entry> getLogged() {
        return new ArrayList<Entry>(logged);
    }

    /** Stand-in only. */
    public static synchronized void reset() {
        logged.clear();
    }
}
