// Stand-in for the host's query parser and command engine (the issue tracker's server is absent): a plain grammar.
// A query is `field: value` pairs (values split by commas, `-value` for not, `{a b}` for a value with spaces,
// `a .. b` for a range, `sort by: field asc|desc`) and bare words; a command is `[add|remove] Field value`, a bare
// value, or `star|unstar [user]`. Fields and values are found in the prefix trees the module filled; the module's
// fields give the issue query, the per-issue match and the sort, its values give the command executors.
package jetbrains.charisma.search

import jetbrains.charisma.customfields.complex.common.parser.ParserBundleField
import jetbrains.charisma.customfields.parser.BaseCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.charisma.keyword.predefinedFieldStar
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.IUserFieldValue
import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.EntityFieldValue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.plugin.IssueResolvedStatusProvider
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.commands.CommandQuickFix
import jetbrains.youtrack.api.commands.CommandQuickFixProvider
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.commands.SimpleCommandList
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.SelectionContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.api.search.ValueTranslator
import jetbrains.youtrack.api.workflow.configuration.AfterWorkflowListener
import jetbrains.youtrack.api.workflow.configuration.BeforeWorkflowListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.PrefixTree
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union
import kotlinx.dnq.store.MemStore
import java.util.Locale

/** A refused query or command: [status] is the HTTP status to answer. */
class SearchException(val status: Int, message: String, val quickFixes: Collection<CommandQuickFix> = emptyList()) : RuntimeException(message)

private class Word(val text: String, val negated: Boolean)
private object Colon
private object Comma
private object Dots

private val LOCATIONS = listOf(TreeKeyLocation.PRIMARY, TreeKeyLocation.MAJOR, TreeKeyLocation.NORMAL, TreeKeyLocation.MINOR)

object QueryEngine {
    // The lexer yields only words, colons, commas and `..`. Parentheses and a leading `#` stay
    // inside words, and `and`/`or` are looked up as ordinary words. YouTrack's query language
    // differs: there, parentheses group terms, `#` marks a value without its field, and `and`/`or`
    // join terms.
    private fun lex(text: String): List<Any> {
        val items = ArrayList<Any>()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            val negated = c == '-' && i + 1 < text.length && !text[i + 1].isDigit() && !text[i + 1].isWhitespace()
            val start = if (negated) i + 1 else i
            when {
                c.isWhitespace() -> i++
                c == ':' -> { items += Colon; i++ }
                c == ',' -> { items += Comma; i++ }
                text.startsWith("..", i) -> { items += Dots; i += 2 }
                text[start] == '{' -> {
                    val end = text.indexOf('}', start).let { if (it < 0) text.length else it }
                    items += Word(text.substring(start + 1, end).trim(), negated); i = end + 1
                }
                text[start] == '"' -> {
                    var end = start + 1
                    while (end < text.length && (text[end] != '"' || text[end - 1] == '\\')) end++
                    items += Word(text.substring(start, minOf(end + 1, text.length)), negated); i = end + 1
                }
                else -> {
                    var end = start
                    while (end < text.length && !text[end].isWhitespace() && text[end] !in ":,{\"" && !text.startsWith("..", end)) end++
                    items += Word(text.substring(start, end), negated); i = maxOf(end, i + 1)
                }
            }
        }
        return items
    }

    /** The empty-value texts of the project fields, in their tree; the host rebuilds it once a project field change
     *  is stored. */
    private fun emptyValues() {
        val empty = PrefixTree<EmptyCustomFieldValue>()
        XdProjectCustomField.all().asSequence().forEach { field -> field.nullValueText?.let { empty.add(it, EmptyCustomFieldValue(field, 0)) } }
        prefixTrees.putTree(emptyCustomFieldTreeKey, empty, TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }

    private object ProjectFieldsChange : XdEntityListener<XdProjectCustomField> {
        override fun addedAsync(added: XdProjectCustomField) = emptyValues()
        override fun updatedAsync(old: XdProjectCustomField, current: XdProjectCustomField) = emptyValues()
        override fun removedAsync(removed: XdProjectCustomField) = emptyValues()
    }

    /** Called by the start once the trees are built. */
    fun listen() {
        MemStore.transactional { emptyValues() }
        MemStore.addListener(XdProjectCustomField, ProjectFieldsChange)
    }

    private fun findField(name: String, flag: AliasFlag): IField? =
        read(CategoryTreeKey(), name).filterIsInstance<BaseFieldNode>().firstOrNull { it.alias.has(flag) }?.field
            ?: predefinedFieldService.findPredefinedField(name)

    @Suppress("UNCHECKED_CAST")
    private fun read(key: PrefixIterableKey<*>, text: String, descendants: Boolean = false): List<Any> =
        prefixTrees.read(key as PrefixIterableKey<Any?>) { tree ->
            val iterator = tree.prefixIterator()
            if (text.all { iterator.move(charIterableFactory.createCharSequenceIterable(it.toString())) }) {
                (if (descendants) iterator.getDescendantValues(null) else iterator.getValues(null)).filterNotNull().toList()
            } else emptyList()
        }

    private fun keysAt(location: TreeKeyLocation, command: Boolean) = prefixTrees.getTreeKeys()
        .filter { (if (command) prefixTrees.getCommandLocation(it) else prefixTrees.getSearchLocation(it)) == location }

    private fun fieldKeys(field: IField, ctx: IContext, command: Boolean) =
        (if (command) field.getCommandTreeKeys(ctx) else field.getTreeKeys(ctx)).toList()

    /** The values of [text] in the trees of [field]; of a bare word, those of the first location that has any. */
    private fun values(field: IField?, text: String, ctx: IContext, command: Boolean, accept: (IFieldValue<*>) -> Boolean): List<IFieldValue<*>> {
        fun look(keys: List<PrefixIterableKey<*>>) = keys.flatMap { read(it, text) }.filterIsInstance<IFieldValue<*>>().distinct()
        if (field != null) return look(fieldKeys(field, ctx, command)).filter(accept)
        return LOCATIONS.asSequence().map { look(keysAt(it, command)).filter(accept) }.firstOrNull { it.isNotEmpty() } ?: emptyList()
    }

    private fun accepts(field: IField, value: IFieldValue<*>, ctx: IContext): Boolean = when {
        field is BaseCustomField -> field.acceptsFieldValue(ctx, ctx.currentActivity, ctx.contextProjects, value)
        value is PredefinedFieldValue -> value.acceptsPredefinedField(ctx, ctx.currentActivity, ctx.contextProjects, field)
        value is IUserFieldValue -> value.acceptsPredefinedField(ctx, ctx.currentActivity, ctx.contextProjects, field)
        else -> value is AbstractPredefinedFieldValue
    }

    /** A value a command finds for [field]: one that makes executors; of a bundle field, only the field's own (the
     *  word of another bundle of the field's type is not the field's). */
    private fun commandValue(field: IField?, value: IFieldValue<*>, ctx: IContext) =
        value is ICommandExecutorFactory && (field !is ParserBundleField || accepts(field, value, ctx))

    private fun aloneField(value: IFieldValue<*>): IField? = (value as? EntityFieldValue<*>)?.aloneField

    /** One found value (or range) of a field: its issue query and its per-issue match. */
    private class Term(val field: IField, val value: IFieldValue<*>, val upTo: IFieldValue<*>?, val ctx: IContext) {
        private val me = xdLoggedInUser

        fun query(): XdQuery<XdIssue>? = when {
            // a bundle field takes an open bound ("*") in its range of value lists
            upTo != null && field is ParserBundleField && (value is OpenRangeFieldValue || upTo is OpenRangeFieldValue) ->
                field.getIssueRange(listOf(value), listOf(upTo), ctx, me) {}
            upTo != null -> (field as? BaseField)?.getIssueRange(value, upTo, ctx, me)
            field is BaseCustomField -> field.filter(value, ctx, me)
            value is AbstractPredefinedFieldValue -> value.filter(field, ctx, me)
            else -> (value as? PredefinedFieldValue)?.filter(field, ctx, me)
        }

        fun matches(issue: XdIssue): Boolean? = when {
            upTo != null -> (field as? BaseField)?.matchesIssueRange(issue, value, upTo, ctx, me)
            field is BaseCustomField -> field.matchesIssue(issue, value, ctx, me)
            value is AbstractPredefinedFieldValue -> value.matchesIssue(issue, field, ctx, me)
            else -> (value as? PredefinedFieldValue)?.matchesIssue(issue, field, ctx, me)
        }
    }

    private class Clause(val terms: List<Term>, val negated: List<Term>) {
        fun query(): XdQuery<XdIssue> {
            val positive = if (terms.isEmpty()) XdIssue.all() else terms.mapNotNull { it.query() }.fold(XdIssue.emptyQuery()) { q, t -> q union t }
            return negated.mapNotNull { it.query() }.fold(positive) { q, t -> q exclude t }
        }

        fun matches(issue: XdIssue): Boolean {
            val matches = terms.map { it.matches(issue) }
            return (matches.isEmpty() || null in matches || true in matches) && negated.none { it.matches(issue) == true }
        }
    }

    private fun term(field: IField?, word: Word, upTo: Word?, ctx: IContext): List<Term> {
        fun find(w: Word) = values(field, w.text, ctx, false) { field?.let { f -> accepts(f, it, ctx) } ?: aloneField(it)?.let { f -> accepts(f, it, ctx) } ?: false }
            .ifEmpty { throw SearchException(400, "Unknown value '${w.text}'" + (field?.let { " for field ${it.presentation}" } ?: "")) }
        val values = find(word)
        val bound = upTo?.let { find(it).first() }
        return values.map { Term(field ?: aloneField(it)!!, it, bound, ctx) }.filter { it.query() != null }
            .ifEmpty { throw SearchException(400, "'${word.text}' can't be searched" + (field?.let { " in ${it.presentation}" } ?: "")) }
    }

    /** The issues [query] finds, sorted as it says, that the fields also match one by one. */
    fun search(query: String?): List<XdIssue> {
        val (found, clauses) = parse(query)
        return found.toList().filter { issue -> issue.isAccessible(Operation.READ) && clauses.all { it.matches(issue) } }
    }

    private fun parse(query: String?): Pair<XdQuery<XdIssue>, List<Clause>> {
        val ctx = SelectionContext(emptyList(), xdLoggedInUser, IContext.Activity.PARSING_QUERY)
        val clauses = ArrayList<Clause>()
        val sorts = ArrayList<Pair<BaseField, Boolean>>()
        val items = lex(query ?: "")
        val pending = ArrayList<Word>()
        fun bare(words: List<Word>) = words.forEach { w -> term(null, w, null, ctx).let { clauses += if (w.negated) Clause(emptyList(), it) else Clause(it, emptyList()) } }
        var i = 0
        while (i < items.size) {
            val item = items[i++]
            if (item is Word) { pending += item; continue }
            if (item !is Colon) continue
            val start = pending.indices.firstOrNull { k -> pending.subList(k, pending.size).joinToString(" ") { it.text }.let { it.equals("sort by", true) || findField(it, AliasFlag.SEARCH) != null } }
                ?: throw SearchException(400, "Unknown field '${pending.joinToString(" ") { it.text }}'")
            val name = pending.subList(start, pending.size).joinToString(" ") { it.text }
            bare(pending.subList(0, start).toList())
            pending.clear()
            val field = if (name.equals("sort by", true)) null else findField(name, AliasFlag.SEARCH)
            val terms = ArrayList<Term>()
            val negated = ArrayList<Term>()
            while (i < items.size && items[i] is Word) {
                val word = items[i++] as Word
                if (field == null) {
                    val sortField = findField(word.text, AliasFlag.SEARCH) as? BaseField ?: throw SearchException(400, "Unknown field '${word.text}'")
                    val order = (items.getOrNull(i) as? Word)?.text?.lowercase()?.takeIf { it == "asc" || it == "desc" }?.also { i++ }
                    sorts += sortField to (order?.let { it == "asc" } ?: sortField.isDefaultAscSorting)
                } else {
                    val upTo = if (items.getOrNull(i) is Dots && items.getOrNull(i + 1) is Word) (items[i + 1] as Word).also { i += 2 } else null
                    (if (word.negated) negated else terms) += term(field, word, upTo, ctx)
                }
                if (items.getOrNull(i) is Comma) i++ else break
            }
            if (field != null) clauses += Clause(terms, negated)
        }
        bare(pending)
        return sorts.fold(clauses.fold(XdIssue.all()) { q, c -> q intersect c.query() }) { q, (field, asc) -> field.sort(q, asc) } to clauses
    }

    /** [query] with its field names and values in [to], as the module's value translator gives them (the host's
     *  translation of saved searches when the server's locale changes); what it can't place stays as it is. */
    fun translate(query: String, from: Locale, to: Locale, enums: Iterable<TranslatableEnum>): String {
        val translator = ServiceLocator.getContext().getBean(ValueTranslator::class.java)
        val ctx = SelectionContext(emptyList(), xdLoggedInUser, IContext.Activity.PARSING_QUERY)
        fun translated(text: String, value: Any?) = value?.let { translator.translateValue(it, text, from, to, enums) } ?: text
        fun quoted(w: Word, value: Any?) = translated(w.text, value)
            .let { (if (w.negated) "-" else "") + if (it.any { c -> c.isWhitespace() || c in ":,{" }) "{$it}" else it }
        val items = lex(query)
        val out = ArrayList<String>()
        val pending = ArrayList<Word>()
        fun bare() = pending.forEach { out += quoted(it, values(null, it.text, ctx, false) { true }.firstOrNull()) }.also { pending.clear() }
        var i = 0
        while (i < items.size) {
            val item = items[i++]
            if (item is Word) { pending += item; continue }
            if (item !is Colon) continue
            val start = pending.indices.firstOrNull { k -> findField(pending.subList(k, pending.size).joinToString(" ") { it.text }, AliasFlag.SEARCH) != null } ?: 0
            val name = pending.subList(start, pending.size).joinToString(" ") { it.text }
            pending.subList(start, pending.size).clear()
            bare()
            val field = findField(name, AliasFlag.SEARCH)
            out += translated(name, read(CategoryTreeKey(), name).firstOrNull()) + ":"
            val values = ArrayList<String>()
            while (i < items.size && items[i] is Word) {
                fun value(w: Word) = if (field == null) w.text else quoted(w, values(field, w.text, ctx, false) { true }.firstOrNull())
                values += value(items[i++] as Word) +
                    if (items.getOrNull(i) is Dots && items.getOrNull(i + 1) is Word) " .. " + value(items[i + 1] as Word).also { i += 2 } else ""
                if (items.getOrNull(i) is Comma) i++ else break
            }
            out += values.joinToString(", ")
        }
        bare()
        return out.joinToString(" ")
    }

    /** Runs [command] on [issues] in the caller's transaction; with [quickFix] (an id) applies that fix instead. */
    fun command(command: String, issues: List<XdIssue>, quickFix: String? = null) {
        val ctx = SelectionContext(issues, xdLoggedInUser, IContext.Activity.EXECUTING_COMMAND)
        val list = SimpleCommandList()
        val items = lex(command).filterIsInstance<Word>()
        var i = 0
        while (i < items.size) {
            var type = items[i].text.lowercase().let { w -> PredefinedCommandType.values().firstOrNull { it.name == w } }
            if (type != null) i++
            var field: IField? = if (type == PredefinedCommandType.star || type == PredefinedCommandType.unstar) predefinedFieldStar else null
            if (field == null) {
                val n = (minOf(items.size - i - 1, 4) downTo 1).firstOrNull { n -> findField(items.subList(i, i + n).joinToString(" ") { it.text }, AliasFlag.COMMAND) != null }
                if (n != null) field = findField(items.subList(i, i + n).joinToString(" ") { it.text }, AliasFlag.COMMAND).also { i += n }
            }
            val text = items.getOrNull(i)?.text ?: if (field == predefinedFieldStar) "me" else throw SearchException(400, "No value")
            i++
            val found = values(field, text, ctx, true) { commandValue(field, it, ctx) }
            if (found.isEmpty()) {
                val fixes = ServiceLocator.getContext().getBeansOfType(CommandQuickFixProvider::class.java).values.flatMap { it.provideFixes(field, text, ctx) ?: emptyList() }
                val fix = fixes.firstOrNull { it.getId() == quickFix }
                if (fix != null) return fix.apply()
                throw SearchException(400, "Unknown value '$text'" + (field?.let { " for field ${it.presentation}" } ?: ""), fixes)
            }
            val factory = found.map { it as ICommandExecutorFactory }.firstOrNull { it.canCreateExecutor(ctx, type, field, false) }
                ?: throw SearchException(403, "The command '$text' can't be applied" + (field?.let { " to ${it.presentation}" } ?: ""))
            list.add(factory.create(list, type, field, ctx))
        }
        if (quickFix != null) return
        val context = ServiceLocator.getContext()
        issues.forEach { issue ->
            list.execute(issue)
            val resolved = (context.getBean("issueResolvedStatusProvider") as IssueResolvedStatusProvider).isResolved(issue)
            issue.resolved = if (resolved) issue.resolved ?: System.currentTimeMillis() else null
            context.getBeansOfType(BeforeWorkflowListener::class.java).values.forEach { it.onBeforeWorkflowExecuted(issue.entity) }
            context.getBeansOfType(AfterWorkflowListener::class.java).values.forEach { it.onAfterWorkflowExecuted(issue.entity) }
        }
    }

    /** Completions of the last word of [text] (the caret at the end): field names and values from the trees. */
    fun suggest(text: String, command: Boolean): List<String> {
        val ctx = SelectionContext(emptyList(), xdLoggedInUser, if (command) IContext.Activity.SUGGESTING_COMMAND else IContext.Activity.SUGGESTING_QUERY)
        val items = lex(text)
        val last = if (text.isNotEmpty() && !text.last().isWhitespace() && items.lastOrNull() is Word) items.last() as Word else null
        val before = if (last != null) items.dropLast(1) else items
        val words = before.takeLastWhile { it is Word }.map { (it as Word).text }
        // a command's field, with the number of its words (the word before them may be the command's type: add, remove...)
        val named = if (command) (words.size downTo 1).firstNotNullOfOrNull { n -> findField(words.takeLast(n).joinToString(" "), AliasFlag.COMMAND)?.let { n to it } } else null
        val type = words.getOrNull(words.size - 1 - (named?.first ?: 0))?.lowercase().let { w -> PredefinedCommandType.values().firstOrNull { it.name == w } }
        val field = if (command) named?.second
        else if (before.lastOrNull() is Colon || before.lastOrNull() is Comma) {
            val named = before.dropLastWhile { it !is Colon }.dropLast(1).takeLastWhile { it is Word }.map { (it as Word).text }
            (named.size downTo 1).firstNotNullOfOrNull { findField(named.takeLast(it).joinToString(" "), AliasFlag.SEARCH) }
        } else null
        val prefix = last?.text ?: ""
        val local = object : LocalContext {
            override val globalContext: IContext = ctx
            override val fields: List<IField> = listOfNotNull(field)
        }
        val used = if (field != null && prefix.isEmpty() && !command) {
            val rest = text.substring(0, text.lastIndexOf(':')).let { t -> t.substring(0, maxOf(0, t.length - field.presentation.length)) }
            (field as? BaseField)?.getUsedValues(parse(rest).first, null, xdLoggedInUser, true)
        } else null
        val keys = field?.let { fieldKeys(it, ctx, command) }
            ?: LOCATIONS.flatMap { keysAt(it, command) } + CategoryTreeKey()
        // a field name may have several words: the words before the last one are tried with it in the field names
        val names = if (field == null && last != null) (1..words.size).map { (words.takeLast(it) + prefix).joinToString(" ") } else emptyList()
        val values = used?.toList() ?: (names.flatMap { read(CategoryTreeKey(), it, descendants = true) } + keys.flatMap { read(it, prefix, descendants = true) })
            .filter { if (command) it !is IFieldValue<*> || commandValue(field, it, ctx) && (it as ICommandExecutorFactory).canCreateExecutor(ctx, type, field, true)
                else field == null || it !is IFieldValue<*> || accepts(field, it, ctx) }
        return values.mapNotNull { value ->
            when (value) {
                is BaseFieldNode -> value.alias.takeIf { it.has(if (command) AliasFlag.COMMAND else AliasFlag.SEARCH) }?.alias?.let { if (command) it else "$it:" }
                is BaseFieldValue<*> -> value.takeIf { it.shouldSuggest() && (field != null || aloneField(it) != null) }
                    ?.createFieldValueSuggestion(local)?.also { value.specifySuggestion(local, it) }?.option
                else -> null
            }
        }.distinct()
    }
}
