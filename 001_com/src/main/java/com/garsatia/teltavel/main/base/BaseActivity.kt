package com.garsatia.teltavel.main.base

import androidx.appcompat.app.AppCompatActivity

/** 简报各页面 Activity 的基类 */
abstract class BaseActivity : AppCompatActivity()
