package com.oplus.channel.server
