package nebula.project.webapp
