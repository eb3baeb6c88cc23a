package pl.bralavia.funnyweather.support
