/*
 * Component contract with lifecycle calls start, stop, pause and resume, plus refresh.
 */
package com.oplus.ums.common.breenoadvice;

import com.oplus.ums.common.component.Component;

public interface BreenoAdviceComponent extends Component {
    void pause();

    void refresh();

    void resume();

    void start();

    void stop();
}
