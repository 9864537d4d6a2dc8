/*
 * Serves a logged-in GET request that suggests users for replying to comments on the given issues.
 * The request's issue ids are decoded into issues, the relevant-user service suggests users for
 * the lowercased prefix, and the result is cut to the options limit. Each remaining user becomes a
 * suggestion holding their login and full name.
 */
package jetbrains.charisma.customfields.complex.user;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import jetbrains.charisma.plugins.RelevantUserService;
import jetbrains.charisma.rest.IsLoggedInSecurityConstraint;
import jetbrains.charisma.restInternal.JaxbSuggest;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional;
import jetbrains.mps.webr.rpc.rest.runtime.Resource;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations;
import jetbrains.youtrack.api.commands.CommandService;
import jetbrains.youtrack.api.parser.Suggestion;
import jetbrains.youtrack.parser.base.SuggestItem;

@Path("/comment/reply/suggest")
@Produces({"application/xml;charset=UTF-8", "application/json;charset=UTF-8"})
@Transactional
public class CommentReplySuggestResource implements Resource {
  public CommentReplySuggestResource() {
  }

  @GET
  public JaxbSuggest get(@QueryParam("issueIds") String issueIds, @QueryParam("optionsLimit") Integer optionsLimit, @QueryParam("prefix") String prefix) {
    IsLoggedInSecurityConstraint.check();
    // A missing limit defaults to 10, so if 25 users match, only the first 10 are returned.
    if (optionsLimit == null) {
      optionsLimit = 10;
    }
    if (prefix == null) {
      prefix = "";
    }
    // A missing prefix becomes empty. Lowercasing happens before the service call, so both the
    // lookup and the returned suggest object see the lowercase form.
    prefix = prefix.toLowerCase();
    Iterable<Entity> issues = ((CommandService) ServiceLocator.getBean("commandService")).decodeIssues(issueIds);
    Iterable<Entity> filteredUsers = QueryOperations.<Entity>take(((RelevantUserService) ServiceLocator.getBean("relevantUserService")).suggestUsers(prefix, issues), optionsLimit);
    return getSuggestions(prefix, filteredUsers);
  }

  private JaxbSuggest getSuggestions(String prefix, Iterable<Entity> filteredUsers) {
    return new JaxbSuggest(prefix, prefix.length(), Sequence.fromIterable(filteredUsers).<Suggestion>select(new ISelector<Entity, Suggestion>() {
      @Override
      public Suggestion select(Entity it) {
        // A user without a login is shown as "<no user>", and a missing full name stays null.
        return new Suggestion(PrimitiveAssociationSemantics.<String>get(it, "login", String.class, "<no user>"), PrimitiveAssociationSemantics.<String>get(it, "fullName", String.class, null));
      }
    }).<SuggestItem>select(new ISelector<Suggestion, SuggestItem>() {
      @Override
      public SuggestItem select(Suggestion it) {
        // This identity mapping only widens the element type from Suggestion to SuggestItem.
        return it;
      }
    }));
  }
}
