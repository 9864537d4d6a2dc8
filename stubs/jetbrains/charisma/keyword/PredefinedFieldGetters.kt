// Stand-in for the host's query-language fields (jetbrains.charisma.keyword): the predefined fields as getter
// functions (another file facade than the vals, whose JVM getters have the same names).
@file:JvmName("PredefinedFieldGetters")
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField

fun getPredefinedFieldBy(): IField = predefinedFieldBy
fun getPredefinedFieldUpdatedBy(): IField = predefinedFieldUpdatedBy
fun getPredefinedFieldVotedBy(): IField = predefinedFieldVotedBy
fun getPredefinedFieldCommentedBy(): IField = predefinedFieldCommentedBy
fun getPredefinedFieldMentions(): IField = predefinedFieldMentions
fun getPredefinedFieldReactionFrom(): IField = predefinedFieldReactionFrom
