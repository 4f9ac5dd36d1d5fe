package app.core

import androidx.appcompat.app.AppCompatActivity

typealias ActivityContext = AppCompatActivity
