/*
 * Abstract base for subscribers that react to an ActionEvent on behalf of the target they wrap.
 */
package events.subscribers;

import events.ActionEvent;

import core.Target;

public abstract class ActionSubscriber extends BaseSubscriber {

    public ActionSubscriber(Target target) {
        super(target);
    }

    public abstract void handle(ActionEvent event);
}
