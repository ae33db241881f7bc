/*
 * Client for an issue tracker's REST API, with one cached instance per base URL. Each instance has
 * its own HTTP client, which does not follow redirects, reads system proxy properties and keeps
 * its own cookies. Every request is built as baseUrl plus an endpoint and carries a fixed bearer
 * Authorization header, so baseUrl must end with a slash. The project with short name "SE" is
 * found lazily by paging admin/projects and then cached; createIssue needs it, while updateFields
 * and attachToIssue act on issues by id. Responses are parsed into Issue with Jackson.
 */
package stardust.util.youtrack;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YouTrack {
    /**
     * Keyed by the exact URL string, so URLs differing only in a trailing slash get separate
     * clients.
     */
    private static final Map<String, YouTrack> INSTANCES = new ConcurrentHashMap<>();
    private static final String AUTH = "Bearer perm:YOUTRACK_TOKEN_PLACEHOLDER";
    /**
     * With step 20 the pages requested are skip 0, 20, 40 and so on.
     */
    private static final String SKIP_TOP = "&$skip=%d&$top=%d";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** The setting (a system property) that points the reporters at another tracker than their default address. */
    public static final String URL_PROPERTY = "wrs.tracker.url";

    @NotNull
    public static YouTrack getInstance(@NotNull String url) {
        return INSTANCES.computeIfAbsent(url, YouTrack::new);
    }

    private final String baseUrl;
    private final HttpClient client;
    /**
     * Stays null until found; while the search fails or finds no match, each getProject call
     * searches again.
     */
    private Project project;

    private YouTrack(@NotNull String baseUrl) {
        this.baseUrl = baseUrl;
        this.client = HttpClients.custom()
                .disableRedirectHandling()
                .useSystemProperties()
                .setDefaultCookieStore(new BasicCookieStore())
                .build();
    }

    /** The address of an issue in the tracker's web pages, beside its REST base "api/". */
    @NotNull
    public String getIssueUrl(@NotNull Issue issue) {
        // A base ending in "api/" loses that suffix, so "<host>/api/" gives "<host>/issue/"
        // followed by the readable id.
        return baseUrl.replaceFirst("api/$", "") + "issue/" + issue.getIdReadable();
    }

    @Nullable
    public Project getProject() {
        if (project == null) {
            // Failures are swallowed here, so callers see null both on I/O errors and when no
            // project matches.
            try {
                findProject();
            } catch (IOException ignored) {
            }
        }
        return project;
    }

    private void findProject() throws IOException {
        List<Project> projects = new ArrayList<>();
        int skip = 0;
        int step = 20;
        Project[] buffer;

        // Paging stops only on an empty page; for 25 projects the pages hold 20, 5 and 0 entries,
        // which is three requests.
        do {
            HttpGet getProjects = createGet(MessageFormat.format(
                    "admin/projects?fields=id,name,shortName{0}&query=SE",
                    String.format(SKIP_TOP, skip, step)
            ));

            // Advanced before the request, so the next loop pass asks for the following page.
            skip += step;

            // Jackson reads the body as an array; a non-array response throws, and that exception
            // is an IOException.
            buffer = MAPPER.readValue(client.execute(getProjects).getEntity().getContent(), Project[].class);
            projects.addAll(Arrays.asList(buffer));

        } while (buffer.length > 0);

        // The server query "SE" may match more projects, so an exact short-name match is picked
        // from the collected results.
        project = projects.stream()
                .filter(prj -> prj.getShortName().equals("SE"))
                .findFirst().orElse(null);
    }

    @NotNull
    private <T extends HttpRequest> T addAuth(@NotNull T request) {
        // setHeader replaces any Authorization header already on the request.
        request.setHeader("Authorization", AUTH);
        return request;
    }

    @NotNull
    private HttpGet createGet(@NotNull String endPoint) {
        return addAuth(new HttpGet(baseUrl + endPoint));
    }

    @NotNull
    private HttpPost createPost(@NotNull String endPoint) {
        return addAuth(new HttpPost(baseUrl + endPoint));
    }

    /**
     * Uploads the file as one multipart part named after the file; the response body is consumed
     * so the connection is released, and its status is not checked.
     */
    public void attachToIssue(@NotNull Issue to, @NotNull File what) throws IOException {
        HttpPost attach = createPost(MessageFormat.format(
                "issues/{0}/attachments?fields=id,name",
                to.getId()
        ));

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.addPart(what.getName(), new FileBody(what, ContentType.DEFAULT_BINARY));

        attach.setEntity(builder.build());
        EntityUtils.consume(client.execute(attach).getEntity());
    }

    @Nullable
    public Issue updateFields(@NotNull List<IssueFieldUpdateBean> fields, @NotNull Issue issue) throws IOException {
        // The fields parameter asks for the custom-field shape that Issue is parsed from.
        HttpPost updateFields = createPost(MessageFormat.format(
                "issues/{0}?id={1}&fields=idReadable,customFields(id,idReadable,name,subsystem,assignee,value(avatarUrl,buildLink,color(id),fullName,id,isResolved,localizedName,login,minutes,name,presentation,text))",
                issue.getId(),
                issue.getId()
        ));

        BasicHttpEntity issueFieldsData = new BasicHttpEntity();
        issueFieldsData.setContentType("application/json");

        String issueFieldsAsJson = MAPPER.writeValueAsString(new IssueCustomFieldsUpdateBean(fields));
        // Encoding to bytes first makes the content length the UTF-8 byte count, not the character
        // count.
        byte[] issueFieldsAsBytes = issueFieldsAsJson.getBytes(StandardCharsets.UTF_8);
        issueFieldsData.setContentLength(issueFieldsAsBytes.length);
        issueFieldsData.setContent(
                new ByteArrayInputStream(issueFieldsAsBytes)
        );

        updateFields.setEntity(issueFieldsData);

        HttpResponse response = client.execute(updateFields);

        // The body is parsed as an Issue whatever the response status is.
        return MAPPER.readValue(response.getEntity().getContent(), Issue.class);
    }

    @Nullable
    public Issue createIssue(@NotNull String summary, @NotNull String description) throws IOException {
        IssueCreateBean newIssueBean = new IssueCreateBean();
        newIssueBean.setSummary(summary);
        newIssueBean.setDescription(description);
        // Calling findProject directly lets its IOException reach the caller; getProject then
        // returns the cached result.
        if (project == null) {
            findProject();
        }
        newIssueBean.setProject(new ProjectReferenceBean(getProject().getId()));

        HttpPost createIssue = createPost("issues");

        BasicHttpEntity issueData = new BasicHttpEntity();
        issueData.setContentType("application/json");

        String issueAsJson = MAPPER.writeValueAsString(newIssueBean);
        byte[] issueAsBytes = issueAsJson.getBytes(StandardCharsets.UTF_8);
        issueData.setContentLength(issueAsBytes.length);
        issueData.setContent(
                new ByteArrayInputStream(issueAsBytes)
        );

        createIssue.setEntity(issueData);
        HttpResponse response = client.execute(createIssue);

        return MAPPER.readValue(response.getEntity().getContent(), Issue.class);
    }
}
