// Stand-in for the host's legacy REST runtime (jetbrains.mps.webr.rpc.rest.runtime): the marker of the JAX-RS
// resource classes the host registers (old REST resources of the module).
package jetbrains.mps.webr.rpc.rest.runtime;

public interface Resource {
}
