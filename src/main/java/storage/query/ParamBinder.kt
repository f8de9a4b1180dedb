package storage.query

import com.devtodev.analytics.internal.storage.EventParam

object ParamBinder {
    object ClauseBuilder {

        /**
         * Appends one condition and its argument; clauses are joined with " and " once the builder
         * is non-empty.
         */
        fun appendSelection(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            removerPattern: RemoverPattern
        ) {
            // Nullable variants fall to the else branch, so such params add neither a clause nor
            // an argument.
            when (param.value) {
                is DbValue.Int -> {
                    appendParam(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is DbValue.Long -> {
                    appendParam(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is DbValue.Double -> {
                    appendParam(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is DbValue.Boolean -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }

                    // Booleans are bound as 1 / 0
                    selectionBuilder.append(param.name + removerPattern.comparison)
                    // True binds "1", false binds "0", as strings.
                    selectionArgsList.add((if (param.value.aBoolean) 1 else 0).toString())
                }
                is DbValue.StringOrNull -> {
                    val strValue: DbValue.StringOrNull = param.value
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }

                    // Only the first string parameter is matched with LIKE
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + removerPattern.comparison)
                    }
                    // A null string is added as a null argument.
                    selectionArgsList.add(strValue.string)
                }
                is DbValue.String -> {
                    val strValue: DbValue.String = param.value
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }

                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + removerPattern.comparison)
                    }
                    selectionArgsList.add(strValue.string)
                }
                else -> {}
            }
        }

        /**
         * Shares the builder and argument list with appendSelection, so the nth placeholder must
         * match the nth argument.
         */
        fun appendParam(
            param: EventParam,
            builder: StringBuilder,
            args: MutableList<String?>,
            removerPattern: RemoverPattern
        ) {
            if (builder.isNotEmpty())
                builder.append(" and ")
            // Condition text is appended before the type check, so a non-numeric value leaves a
            // clause with no argument.
            builder.append(param.name + removerPattern.comparison)
            val value = param.value
            when (value) {
                is DbValue.Int -> args.add(value.anInt.toString())
                is DbValue.Long -> args.add(value.aLong.toString())
                is DbValue.Double -> args.add(value.aDouble.toString())
                else -> {}
            }

        }
    }
}
