package com.oplus.channel.server

import com.oplus.channel.server.data.Command

/**
 * Lets a business filter plain requests and react to queue changes. The default keeps every
 * request and ignores the events. These hooks are called only from request and pullCommand.
 */
interface ICommandHandler {
    /**
     * whether a request (not observe) should be added, true: add it
     */
    fun shouldFilterRequest(currentCommandList: List<Command>, command: Command) : Boolean = true

    /**
     * called after a request (not observe) is added
     */
    fun handleAddCommand(cmdList: List<Command>, command: Command) {}

    /**
     * handle this history command list,
     */
    fun handlePullCommand(cmdList: List<Command>) {}
}
