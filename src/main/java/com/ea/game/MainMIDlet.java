/*
 * Entry MIDlet: startApp hands itself to AppLauncher.launch. startWithSubscriptionCheck sets the
 * shared subscription flag from the Subscription_Enable attribute before running the base
 * start-up. exitApp and destroyApp tear down through AppLauncher.shutdown.
 */
package com.ea.game;

import javax.microedition.lcdui.Display;

import unnamed.AppLauncher;
import unnamed.BaseMIDlet;

public class MainMIDlet extends BaseMIDlet {
    private static Display display = null;


    public void startApp() {
        AppLauncher.launch(this, this);
    }


    /**
     * Exceptions from destroyApp are swallowed, so notifyDestroyed is still reached.
     */
    public final void exitApp() {
        try {
            destroyApp(true);
        } catch (Exception ex1) {
        }
        notifyDestroyed();
    }


    public final void startWithSubscriptionCheck(boolean smsUrl) {
        if (display == null)
            display = Display.getDisplay(this);
        // With smsUrl false the flag is reset to 0 and becomes 1 only for the exact value "1"; a
        // missing attribute or a read error leaves it at 0.
        if (!smsUrl) {
            String enableval = null;
            unnamed.GameCanvas.subscriptionEnabled = 0;
            try {
                enableval = BaseMIDlet.readAttribute("Subscription_Enable");
                System.out.println((new StringBuffer()).append("Subscription_Enable = ").append(enableval).toString());
            } catch (Exception exp) {
                System.out.println((new StringBuffer()).append("!!err - ").append(exp.toString()).toString());
            }
            if (enableval != null && enableval.equals("1"))
                unnamed.GameCanvas.subscriptionEnabled = 1;
            System.out.println((new StringBuffer()).append("Subscription_Enable = ").append(unnamed.GameCanvas.subscriptionEnabled).toString());
        }
        super.startApp();
    }


    protected void pauseApp() {
        super.pauseApp();
    }


    protected void destroyApp(boolean unconditional) {
        AppLauncher.shutdown();
        // Always passes true, whatever unconditional was.
        super.destroyApp(true);
    }
}
