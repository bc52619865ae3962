// Stand-in for the host's seedling SDK handle of a card start that the plug-in runs, which can't be had: no member of it is called here.
package com.oplus.seedling.sdk.task

interface ISeedlingTask
