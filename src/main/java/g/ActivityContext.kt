package g

import androidx.appcompat.app.AppCompatActivity

typealias ActivityContext = AppCompatActivity
