package nebula.core.compiler

/**
 * HTML page that sends the browser straight to {0} by meta refresh, script and fallback link.
 */
const val INDEX_REDIR_TEMPLATE = """
<!DOCTYPE html>
<html lang="en-US">
<meta charset="utf-8">
<title>You will be redirected shortly</title>
<meta http-equiv="refresh" content="0; url={0}">
<h1>Redirecting&hellip;</h1>
<a href="{0}">Click here if you are not redirected.</a>
<script>location = "{0}"</script>
</html>

"""
