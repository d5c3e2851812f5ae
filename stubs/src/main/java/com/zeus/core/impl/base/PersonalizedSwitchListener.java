/* Stand-in for the Zeus ads host framework (com.zeus.*), which is not to be had here. */
package com.zeus.core.impl.base;

public interface PersonalizedSwitchListener {
    void personalizedSwitch(boolean isOpen);
}
