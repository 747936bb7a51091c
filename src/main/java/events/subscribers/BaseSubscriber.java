/*
 * Keeps the fixed target a subscriber was built for, and hands it back cast to a requested type,
 * or null when the target is not of that type.
 */
package events.subscribers;

import core.Target;

public abstract class BaseSubscriber {

    public final Target target;

    public BaseSubscriber(Target target) {
        this.target = target;
    }

    public<T> T castTo(Class<T> klass) {
        if (klass.isInstance(target)) {
            return klass.cast(target);
        }
        return null;
    }
}
