/*
 * Subscriber that only wraps a target and adds no handling of its own.
 */
package events.subscribers;

import core.Target;

public class PassThroughSubscriber extends BaseSubscriber {

    public PassThroughSubscriber(Target target) {
        super(target);
    }
}
