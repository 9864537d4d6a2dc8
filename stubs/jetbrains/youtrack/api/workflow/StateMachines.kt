// Stand-in for the host's workflows (jetbrains.youtrack.api.workflow): which fields a state-machine rule drives in
// a project. The stand-in host has no workflows unless registered.
package jetbrains.youtrack.api.workflow

import jetbrains.exodus.entitystore.Entity
import java.util.concurrent.ConcurrentHashMap

class StateMachineProvider {
    private val machines = ConcurrentHashMap.newKeySet<Pair<Entity, Entity>>()

    fun hasStateMachine(project: Entity, prototype: Entity): Boolean = (project to prototype) in machines

    fun addStateMachine(project: Entity, prototype: Entity) {
        machines += project to prototype
    }

    fun removeStateMachine(project: Entity, prototype: Entity) {
        machines -= project to prototype
    }
}

val stateMachineProvider = StateMachineProvider()

@JvmName("stateMachineProviderInstance")
fun getStateMachineProvider(): StateMachineProvider = stateMachineProvider
