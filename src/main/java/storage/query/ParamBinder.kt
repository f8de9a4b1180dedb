/*
 * Builds a SQL selection string and its argument list from EventParam values. appendSelection
 * branches on the DbValue type: Int, Long and Double go through appendParam, while Boolean and
 * string values are handled inline. Each clause is joined to earlier ones with " and ", and each
 * argument is added in the same order as its clause, so one builder and one list must be passed
 * together across calls.
 */
package storage.query

import com.devtodev.analytics.internal.storage.EventParam

object ParamBinder {
    object ClauseBuilder {

        fun appendSelection(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            removerPattern: RemoverPattern
        ) {
            // Nullable Int, Long and Double variants fall to the else branch and add neither text
            // nor an argument.
            when (val value = param.value) {
                is DbValue.IntValue -> {
                    appendParam(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is DbValue.LongValue -> {
                    appendParam(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is DbValue.DoubleValue -> {
                    appendParam(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is DbValue.BooleanValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }

                    // Booleans are bound as 1 / 0
                    selectionBuilder.append(param.name + removerPattern.comparison)
                    selectionArgsList.add((if (value.value) 1 else 0).toString())
                }
                is DbValue.NullableStringValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }

                    // Only the first string parameter is matched with LIKE
                    if (!selectionBuilder.contains("LIKE")) {
                        // Example: params a=Int 5, b="x", c="y" give "a" plus the comparison, "
                        // and b LIKE ?", then " and c" plus the comparison, with args "5", "x",
                        // "y".
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + removerPattern.comparison)
                    }
                    // A NullableStringValue can add a null argument to the list.
                    selectionArgsList.add(value.value)
                }
                is DbValue.StringValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }

                    // The LIKE check scans the whole builder, so it also sees a LIKE written
                    // earlier by a NullableStringValue param.
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + removerPattern.comparison)
                    }
                    selectionArgsList.add(value.value)
                }
                else -> {}
            }
        }

        fun appendParam(
            param: EventParam,
            builder: StringBuilder,
            args: MutableList<String?>,
            removerPattern: RemoverPattern
        ) {
            if (builder.isNotEmpty())
                builder.append(" and ")
            // The comparison text from removerPattern follows the column name directly, with no
            // space added here.
            builder.append(param.name + removerPattern.comparison)
            val value = param.value
            // Numbers are bound as their toString text, for example 2.5 becomes "2.5".
            when (value) {
                is DbValue.IntValue -> args.add(value.value.toString())
                is DbValue.LongValue -> args.add(value.value.toString())
                is DbValue.DoubleValue -> args.add(value.value.toString())
                else -> {}
            }

        }
    }
}
