package ui.tasks

import java.util.function.IntConsumer
import pl.bralavia.funnyweather.support.ColorPickerDialog

/** Dismisses the colour picker [target] and hands the chosen [color] to [payload]. */
class PickedColorTask(
    private val target: ColorPickerDialog,
    private val color: Int,
    private val payload: IntConsumer
) : Runnable {

    override fun run() {
        target.dismiss()

        payload.accept(color)
    }
}
