// Stand-in for the platform's kd.bos.form.control.Button: a button that tells its click listeners when clicked (the event's source is the button).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {

    private final List<ClickListener> listeners = new ArrayList<>();

    public Button(String key) {
        super(key);
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    /** What the platform does when the user clicks the button. */
    public void click() {
        EventObject evt = new EventObject(this);
        for (ClickListener listener : new ArrayList<>(listeners)) {
            listener.click(evt);
        }
    }
}
