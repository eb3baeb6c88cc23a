package pl.bralavia.funnyweather
